// Texts of ${application-name}, looked up by key.
var Messages = {
};
