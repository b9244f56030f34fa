/*
 * Categories for the first employee_uuid error of a track reply.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.models

enum class EmployeeUuidError {
    FIRED,
    NOT_ALLOWED_ON_TABLET,
    OTHER
}
