'use strict';
// Starts the local Parse Server (PostgreSQL, files on local disk) at /parse and serves the
// app's update feed at /feed/update.json, on 127.0.0.1 only. Data and logs go to ./run.
const fs = require('fs');
const path = require('path');
const express = require('express');

const config = JSON.parse(fs.readFileSync(path.join(__dirname, 'config.json'), 'utf8'));
config.emailAdapter.module = path.resolve(__dirname, config.emailAdapter.module);
if (process.env.PGPORT) {
    const db = new URL(config.databaseURI);
    db.port = process.env.PGPORT;
    config.databaseURI = db.toString();
}

// The files adapter writes to ./files and the logger to ./logs (created when parse-server loads).
const dataDir = path.join(__dirname, 'run');
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);
const { ParseServer } = require('parse-server');

const server = new ParseServer(config);
server.start().then(() => {
    const app = express();
    app.use(config.mountPath, server.app);
    app.get('/feed/update.json', (req, res) => res.sendFile(path.join(__dirname, 'update-feed.json')));
    app.listen(config.port, config.host, () => console.log('parse-server ready at ' + config.serverURL));
}).catch(err => {
    console.error('parse-server failed to start:', err);
    process.exit(1);
});
