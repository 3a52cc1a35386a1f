// Settings of the real Parse Server (npm parse-server) that stands in for the app's hosted Parse back end.
module.exports = {
  appId: 'belvirex-app',
  clientKey: 'belvirex-client-key',
  masterKey: 'belvirex-master-key', // accepted from loopback only
  databaseURI: 'postgres://parse:parsepw@127.0.0.1:5432/parsedb',
  port: 1337,
  mountPath: '/parse',
  serverURL: 'http://localhost:1337/parse',
  allowClientClassCreation: true,
  allowCustomObjectId: true,
};
