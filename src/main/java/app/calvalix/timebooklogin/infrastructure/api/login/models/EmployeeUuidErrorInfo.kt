/*
 * Pairs the classified category with the server's original message text.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.models

data class EmployeeUuidErrorInfo(
    val type: EmployeeUuidError,
    val rawMessage: String
)
