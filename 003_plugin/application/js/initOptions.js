// Options the client of ${application-name} starts with (platform ${platform-version}).
var wlInitOptions = {
};
