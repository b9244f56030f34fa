/*
 * Holds a matched user with its match score and an optional match id that can be changed later.
 */
package app.calvalix.timebooklogin.core.camera.visionlabs

import app.calvalix.timebooklogin.model.User

class UserDetect(
    val user: User,
    val match: Float,
    var matchId: String? = null
)
