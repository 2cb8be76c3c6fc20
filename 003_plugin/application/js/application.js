// Code of ${application-name} for every environment.
// The client calls wlCommonInit once it has started.
function wlCommonInit() {
}
