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
    app.get('/feed/update.json', (req, res) => res.sendFile('update-feed.json', { root: __dirname }));
    app.listen(config.port, config.host, () => ensureColumns().then(
        () => console.log('parse-server ready at ' + config.serverURL),
        err => { console.error('parse-server failed to set up its columns:', err); process.exit(1); }));
}).catch(err => {
    console.error('parse-server failed to start:', err);
    process.exit(1);
});

// PostgreSQL refuses a query on a column that does not exist yet: schema.json lists the columns the
// app queries and sorts on, added here when missing. The classes keep their default permissions,
// so clients still add the other fields as they save.
async function ensureColumns() {
    const headers = { 'X-Parse-Application-Id': config.appId, 'X-Parse-Master-Key': config.masterKey,
        'Content-Type': 'application/json' };
    const columns = JSON.parse(fs.readFileSync(path.join(__dirname, 'schema.json'), 'utf8'));
    for (const [className, fields] of Object.entries(columns)) {
        const url = `${config.serverURL}/schemas/${className}`;
        const found = await fetch(url, { headers });
        const known = found.ok ? (await found.json()).fields : {};
        const missing = Object.fromEntries(Object.entries(fields).filter(([name]) => !known[name]));
        if (Object.keys(missing).length > 0) {
            const made = await fetch(url, { method: found.ok ? 'PUT' : 'POST', headers,
                body: JSON.stringify({ className, fields: missing }) });
            if (!made.ok) throw new Error(`${className}: ${await made.text()}`);
        }
    }
}
