/*
 * Stand-in for the app's backend, used for local runs and tests. It keeps accounts, tokens,
 * profiles, conversations and messages in memory and answers the REST calls of AccountApi and
 * ChatApi and the socket.io events of ConversationsRepository and MessageRepository, computing
 * every answer from what it was sent. It listens on localhost only, on PORT (default 3000).
 * socket.io v4 with allowEIO3, so the Java socket.io-client 2.1.0 can connect.
 */
'use strict';

const crypto = require('crypto');
const http = require('http');
const express = require('express');
const { Server } = require('socket.io');

const PORT = parseInt(process.env.PORT || '3000', 10);
const HOST = '127.0.0.1';

// In-memory state.
const profiles = new Map();      // profile _id -> { _id, id, name, email, firebase_token }
const profileByFbId = new Map(); // Facebook id -> profile _id
const tokens = new Map();        // token -> profile _id (live tokens only)
const conversations = new Map(); // conversation _id -> { _id, members: [a, b], listedFor: Set, lastMessageId, createdAt }
const messages = new Map();      // message _id -> message
const messagesByConversation = new Map(); // conversation _id -> [message] in arrival order
const socketsByProfile = new Map(); // profile _id -> Set of authenticated sockets

let lastTimestamp = 0;

function newId() {
    return crypto.randomBytes(12).toString('hex');
}

function nextTimestamp() {
    // Epoch milliseconds, never going backwards, so arrival order and timestamp order agree.
    lastTimestamp = Math.max(Date.now(), lastTimestamp);
    return lastTimestamp;
}

function publicProfile(p) {
    return { _id: p._id, id: p.id, name: p.name, email: p.email };
}

function lastMessageOf(c) {
    return c.lastMessageId ? messages.get(c.lastMessageId) : null;
}

// A conversation as `me` sees it: the other member's profile and the newest message.
function conversationFor(c, me) {
    const other = c.members[0] === me ? c.members[1] : c.members[0];
    return { _id: c._id, profile: publicProfile(profiles.get(other)), lastMessage: lastMessageOf(c) || null };
}

function sortKey(c) {
    const m = lastMessageOf(c);
    return m ? Number(m.timestamp) : c.createdAt;
}

function emitToProfile(profileId, event, payload) {
    const set = socketsByProfile.get(profileId);
    if (!set) return;
    for (const s of set) s.emit(event, payload);
}

function parsePayload(data) {
    if (typeof data !== 'string') return data;
    try {
        return JSON.parse(data);
    } catch (e) {
        return null;
    }
}

const app = express();
app.use(express.json());
app.use(express.urlencoded({ extended: false }));

// Resolves a token to its profile id or answers 401.
function auth(res, token) {
    const profileId = token && tokens.get(token);
    if (!profileId) {
        res.status(401).json({ error: 'unknown or logged out token' });
        return null;
    }
    return profileId;
}

// Checks the token and that it belongs to the profile named in the path.
function authAs(req, res) {
    const profileId = auth(res, req.params.token);
    if (!profileId) return null;
    if (profileId !== req.params.me) {
        res.status(403).json({ error: 'token does not belong to this profile' });
        return null;
    }
    return profileId;
}

app.put('/register', (req, res) => {
    const b = req.body || {};
    if (!b.id) return res.status(400).json({ error: 'id missing' });
    let profileId = profileByFbId.get(b.id);
    if (!profileId) {
        profileId = newId();
        profileByFbId.set(b.id, profileId);
        profiles.set(profileId, { _id: profileId, id: b.id });
    }
    const p = profiles.get(profileId);
    p.name = b.name;
    p.email = b.email;
    p.firebase_token = b.firebase_token;
    const token = crypto.randomBytes(24).toString('hex');
    tokens.set(token, profileId);
    res.json({ token: token, profileId: profileId });
});

app.post('/login', (req, res) => {
    const profileId = auth(res, (req.body || {}).token);
    if (!profileId) return;
    res.json({ profileId: profileId });
});

app.post('/logout', (req, res) => {
    const token = (req.body || {}).token;
    const profileId = auth(res, token);
    if (!profileId) return;
    tokens.delete(token);
    res.json({ profileId: profileId });
});

app.patch('/updateFirebaseToken', (req, res) => {
    const b = req.body || {};
    const profileId = auth(res, b.access_token);
    if (!profileId) return;
    profiles.get(profileId).firebase_token = b.firebase_token;
    res.json(b.firebase_token == null ? '' : String(b.firebase_token));
});

app.get('/getProfilesMatchingEmail/:token/:email', (req, res) => {
    const me = auth(res, req.params.token);
    if (!me) return;
    const text = req.params.email.toLowerCase();
    const found = [];
    for (const p of profiles.values()) {
        if (p._id !== me && (p.email || '').toLowerCase().includes(text)) found.push(publicProfile(p));
    }
    res.json(found);
});

app.post('/createConversation/:token/:me/:other', (req, res) => {
    const me = authAs(req, res);
    if (!me) return;
    const other = req.params.other;
    if (!profiles.has(other) || other === me) return res.status(404).json({ error: 'no such profile' });
    let c = null;
    for (const x of conversations.values()) {
        if (x.members.includes(me) && x.members.includes(other)) {
            c = x;
            break;
        }
    }
    if (!c) {
        c = { _id: newId(), members: [me, other], listedFor: new Set(), lastMessageId: null, createdAt: nextTimestamp() };
        conversations.set(c._id, c);
        messagesByConversation.set(c._id, []);
    }
    c.listedFor.add(me);
    res.json(conversationFor(c, me));
});

// Finds a conversation that `me` is a member of, or answers 404.
function memberConversation(req, res, me) {
    const c = conversations.get(req.params.conversation_id);
    if (!c || !c.members.includes(me)) {
        res.status(404).json({ error: 'no such conversation' });
        return null;
    }
    return c;
}

app.patch('/addConversation/:token/:me/:conversation_id', (req, res) => {
    const me = authAs(req, res);
    if (!me) return;
    const c = memberConversation(req, res, me);
    if (!c) return;
    c.listedFor.add(me);
    res.json(conversationFor(c, me));
});

app.delete('/deleteConversation/:token/:me/:conversation_id', (req, res) => {
    const me = authAs(req, res);
    if (!me) return;
    const c = memberConversation(req, res, me);
    if (!c) return;
    c.listedFor.delete(me);
    res.json(conversationFor(c, me));
});

app.get('/getConversations/:token/:me/:beginning/:ending', (req, res) => {
    const me = authAs(req, res);
    if (!me) return;
    const beginning = Math.max(0, parseInt(req.params.beginning, 10) || 0);
    const ending = Math.max(beginning, parseInt(req.params.ending, 10) || 0);
    const list = [...conversations.values()]
        .filter(c => c.listedFor.has(me))
        .sort((a, b) => sortKey(b) - sortKey(a))
        .slice(beginning, ending)
        .map(c => conversationFor(c, me));
    res.json(list);
});

app.get('/getMessagesForEachConversation/:token/:number/:messages', (req, res) => {
    const me = auth(res, req.params.token);
    if (!me) return;
    const number = Math.max(0, parseInt(req.params.number, 10) || 0);
    const given = parsePayload(req.params.messages);
    if (!Array.isArray(given)) return res.status(400).json({ error: 'messages must be a JSON array' });
    const result = [];
    for (const m of given) {
        const c = m && conversations.get(m.fk_conversation_id);
        if (!c || !c.members.includes(me)) continue;
        const before = Number(m.timestamp);
        const list = messagesByConversation.get(c._id).filter(x => Number(x.timestamp) <= before);
        result.push(...list.slice(-number).reverse());
    }
    res.json(result);
});

const server = http.createServer(app);
const io = new Server(server, { allowEIO3: true });

io.on('connection', (socket) => {
    socket.on('authenticate', (data) => {
        const payload = parsePayload(data) || {};
        const profileId = payload.token && tokens.get(payload.token);
        if (!profileId) {
            socket.emit('unauthorized', JSON.stringify({ error: 'unknown or logged out token' }));
            return;
        }
        socket.data.profileId = profileId;
        if (!socketsByProfile.has(profileId)) socketsByProfile.set(profileId, new Set());
        socketsByProfile.get(profileId).add(socket);
        socket.emit('authenticated', JSON.stringify({ profileId: profileId }));
    });

    socket.on('sendMessage', (data) => {
        const me = socket.data.profileId;
        const m = parsePayload(data);
        if (!me || !m) return;
        const c = conversations.get(m.fk_conversation_id);
        if (!c || !c.members.includes(me)) return;
        const message = {
            _id: newId(),
            fk_conversation_id: c._id,
            sender_id: m.sender_id,
            receiver_id: m.receiver_id,
            content: m.content,
            timestamp: String(nextTimestamp()),
        };
        messages.set(message._id, message);
        messagesByConversation.get(c._id).push(message);
        c.lastMessageId = message._id;
        // A new message puts the conversation back in both members' lists.
        c.members.forEach(p => c.listedFor.add(p));
        const json = JSON.stringify(message);
        const receiver = profileByFbId.get(m.receiver_id);
        emitToProfile(me, 'receiveMessage', json);
        if (receiver && receiver !== me) emitToProfile(receiver, 'receiveMessage', json);
    });

    socket.on('emotion', (data) => {
        const e = parsePayload(data);
        if (!socket.data.profileId || !e) return;
        const receiver = profileByFbId.get(e.receiver_id);
        if (receiver) emitToProfile(receiver, 'emotion', JSON.stringify(e.emotion === undefined ? null : e.emotion));
    });

    socket.on('disconnect', () => {
        const set = socket.data.profileId && socketsByProfile.get(socket.data.profileId);
        if (set) set.delete(socket);
    });
});

server.listen(PORT, HOST, () => {
    console.log('stub server listening on http://localhost:' + PORT);
});
