/* ${application-name} code for the ${environment-name} environment */
