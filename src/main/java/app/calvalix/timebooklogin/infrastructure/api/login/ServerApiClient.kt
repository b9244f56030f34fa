package app.calvalix.timebooklogin.infrastructure.api.login

/**
 * Tag used for HTTP request and response log lines.
 */
private const val HTTP_LOG_TAG = "HTTP_LOG"
