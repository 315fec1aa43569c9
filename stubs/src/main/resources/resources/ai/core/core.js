// Stand-in for the AI assistant's core and the language-model service behind it, which are not part
// of this tree. ro.evvono.dvt.ai.AIManager runs this script under Node.js through NodeJSManager, reads
// the connection info from the NODE_SERVER_STATUS line it prints, and talks JSON-RPC to it over a
// WebSocket: the host calls the ICore methods, the core calls back the IHost ones. The chat page that
// the host opens at chatUrl is plain JSON here: GET gives the chat, POST sends a prompt and answers with
// the reply. The assistant answers only while the host reports the core licence state as ACQUIRED.
'use strict';
const http = require('http');
const { WebSocketServer } = require('ws');

const chat = { licence: null, view: null, prompt: '', sessions: [], blueprints: [], settings: {}, model: null };
const pending = new Map();
let host = null;
let nextRequestId = 1;

function send(message) {
	if (host) {
		host.send(JSON.stringify(Object.assign({ jsonrpc: '2.0' }, message)));
	}
}

function requestHost(method, params) {
	const id = nextRequestId++;
	return new Promise((resolve, reject) => {
		pending.set(id, { resolve, reject });
		send({ id, method, params });
	});
}

function newSession(type, target, blueprintName) {
	const session = { id: chat.sessions.length + 1, type, target: target || 'chat', blueprintName, messages: [] };
	chat.sessions.push(session);
	return session;
}

// The language model's part: with the licence it answers with what it was asked, without it with why
// it can't; a session for the Specador live preview gets the answer streamed into the host's preview.
async function answer(session, request) {
	session.messages.push({ role: 'user', content: request });
	const licensed = chat.licence === 'ACQUIRED';
	const reply = licensed ? 'You asked (' + request.split(/\s+/).length + ' words): ' + request
		: 'The AI Assistant is not available: the core licence state is ' + (chat.licence || 'not known yet') + '.';
	session.messages.push({ role: 'assistant', content: reply });
	if (!licensed) {
		send({ method: 'log', params: { target: 'ai_console', severity: 'error', message: reply } });
	} else if (session.target === 'specador-live-preview') {
		const at = { sessionId: session.id, target: session.target };
		await requestHost('assistantMessageStart', at);
		await requestHost('assistantMessageStream', Object.assign({ slotId: 0, content: reply }, at));
		await requestHost('assistantMessageStop', at);
	}
	return reply;
}

function problem(verb, info) {
	return verb + ' the ' + (info.severity || 'problem') + ' "' + info.message + '" in ' + info.filePath
		+ (info.startLine > 0 ? ':' + info.startLine : '') + (info.surroundingCode ? '\n' + info.surroundingCode : '');
}

function element(verb, args) {
	return verb + ' the ' + args.elementKind + ' ' + args.elementName + ' of ' + args.filename
		+ (args.userPrompt ? ': ' + args.userPrompt : '');
}

function blueprintNames(target) {
	return chat.blueprints.filter(blueprint => blueprint.target === target).map(blueprint => blueprint.name);
}

// Work the model does: each opens a session whose request is made of the call's arguments.
const tasks = {
	explainProblem: params => ['explain-problem', problem('Explain', params.args)],
	autocorrectProblem: params => ['autocorrect-problem', problem('Correct', params.args), params.blueprintName],
	explainVerissimoFailure: params => ['explain-verissimo-failure', 'Explain the failure ' + JSON.stringify(params.args)],
	generateCommitMessage: () => ['commit-message', 'Write the commit message of the changes'],
	generateSpecadorDescription: params => ['specador-description', element('Describe', params)],
	brushUpSpecadorDescription: params => ['specador-description', element('Brush up the description of', params)],
};

const requests = {
	getSessionBlueprints: params => ({ blueprints: chat.blueprints.filter(blueprint => !params.targets || params.targets.includes(blueprint.target)) }),
	startNewSession: params => {
		// the session asks what it is given, what its blueprint asks, or what the last session asked first
		const last = chat.sessions[chat.sessions.length - 1];
		const blueprint = chat.blueprints.find(each => each.name === params.blueprintName);
		const request = params.userMessage || (blueprint && blueprint.description)
			|| (params.type === 'clone-last-session' && last && last.messages.length ? last.messages[0].content : null);
		const session = newSession(params.type, params.target, params.blueprintName);
		return request ? answer(session, request).then(() => null) : null;
	},
	startUninitializedSession: () => { newSession('uninitialized'); return null; },
	getAvailableLanguageModels: () => ({ modelInfos: chat.model ? [{ modelRef: chat.model, isCurrent: true }] : [] }),
	getUserModelsConfigSourceFiles: () => ({ filePaths: [] }),
	getPredefinedConnectors: () => ({ connectors: [] }),
	inlineCompletion: () => ({ proposals: [] }),
	getBlueprintsForProblem: () => ({ blueprintNames: blueprintNames('problem-autocorrect') }),
	getVerissimoBlueprintsForHit: () => ({ blueprintNames: blueprintNames('verissimo-autocorrect') }),
	autocorrectVerissimoFailure: params => answer(newSession('autocorrect-verissimo-failure', 'chat', params.blueprintName),
		'Correct the failures ' + JSON.stringify(params.args)).then(() => ({ fileEdits: [], editErrors: [] })),
	getSettingValue: params => ({ value: params.settingId in chat.settings ? chat.settings[params.settingId] : null }),
	modifySettingValue: params => { chat.settings[params.settingId] = params.value; return null; },
	frontPageChanged: params => { chat.view = params.toFrontPage; return null; },
};

// Notifications that change the chat; any other one names the view the chat page shows next.
const notifications = {
	updateCoreLicenseState: params => { chat.licence = params.state; },
	insertTextInPrompt: params => { chat.prompt += params.text; },
	setCurrentLanguageModel: params => { chat.model = params.modelRef; },
	// an answer is streamed whole as soon as it is made, so there is nothing left to cancel
	assistantMessageStreamCancel: () => {},
	saveSessionAsBlueprint: () => {
		const session = chat.sessions[chat.sessions.length - 1];
		if (session) {
			chat.blueprints.push({ name: 'Session ' + session.id, description: (session.messages[0] || {}).content, target: session.target });
		}
	},
};

async function receive(message) {
	if (message.method === undefined) {
		const call = pending.get(message.id);
		pending.delete(message.id);
		if (call) {
			message.error ? call.reject(message.error) : call.resolve(message.result);
		}
		return;
	}
	const params = message.params || {};
	if (message.id === undefined) {
		if (tasks[message.method]) {
			const [type, request, blueprintName] = tasks[message.method](params);
			const target = message.method.includes('Specador') ? 'specador-live-preview' : 'chat';
			if (target === 'chat') {
				send({ method: 'focusChat' });
			}
			await answer(newSession(type, target, blueprintName), request);
		} else if (notifications[message.method]) {
			notifications[message.method](params);
		} else {
			chat.view = message.method;
		}
		return;
	}
	if (!requests[message.method]) {
		send({ id: message.id, error: { code: -32601, message: 'Unknown method ' + message.method } });
		return;
	}
	try {
		send({ id: message.id, result: (await requests[message.method](params)) ?? null });
	} catch (e) {
		send({ id: message.id, error: { code: -32603, message: String(e) } });
	}
}

const server = http.createServer((request, response) => {
	let body = '';
	request.on('data', chunk => { body += chunk; });
	request.on('end', async () => {
		let result = chat;
		if (request.method === 'POST') {
			const prompt = chat.prompt + body;
			chat.prompt = '';
			const session = chat.sessions.filter(session => session.target === 'chat').pop() || newSession('chat');
			result = { reply: await answer(session, prompt) };
		}
		response.writeHead(200, { 'Content-Type': 'application/json' });
		response.end(JSON.stringify(result));
	});
});
new WebSocketServer({ server, path: '/host' }).on('connection', socket => {
	host = socket;
	socket.on('message', data => receive(JSON.parse(data)).catch(e => console.log(e)));
});
server.listen(0, '127.0.0.1', () => {
	const address = '127.0.0.1:' + server.address().port;
	console.log('NODE_SERVER_STATUS:' + JSON.stringify({ hostWsUrl: 'ws://' + address + '/host', chatUrl: 'http://' + address + '/chat' }));
});
// the core ends with the host that started it
process.stdin.on('end', () => process.exit(0)).resume();
