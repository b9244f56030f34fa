package app.calvalix.timebooklogin.model

/**
 * Generated equals and hashCode compare descriptor by array identity, not contents.
 */
data class UserTemp(
    var tableNumber: Int? = 0,
    var name: String? = "",
    var descriptor: ByteArray? = ByteArray(0),
    var cardNumber: Int? = 0,
    var tabNumber: String? = "",
    var userUid: String = "",
    var imageUrl: String? = "",
    var spec: String? = "",
    var ttl: Long? = 0,
    var kkey: String? = ""
)
