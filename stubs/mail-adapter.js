// A stand-in mail adapter for parse-server (not a real mail service): instead of sending
// each mail (password reset), it writes it as a text file into a folder, one file per mail.
// Folder: the `folder` option, else the MAIL_DIR env var, else backend/run/mail/.
'use strict';
const fs = require('fs');
const path = require('path');

let count = 0;

module.exports = function MailAdapter(options) {
    const folder = (options && options.folder) || process.env.MAIL_DIR
        || path.join(__dirname, '..', 'backend', 'run', 'mail');
    return {
        // parse-server calls this with { to, subject, text }.
        sendMail({ to, subject, text }) {
            fs.mkdirSync(folder, { recursive: true });
            const file = path.join(folder, Date.now() + '-' + (++count) + '.txt');
            fs.writeFileSync(file, 'To: ' + to + '\nSubject: ' + subject + '\n\n' + text + '\n');
            return Promise.resolve();
        }
    };
};
