/*
 * Wraps one read-only User reference that is fixed when the instance is built.
 */
package app.calvalix.timebooklogin.infrastructure.events

import app.calvalix.timebooklogin.model.User

class UserDetectedEvent(val user: User)
