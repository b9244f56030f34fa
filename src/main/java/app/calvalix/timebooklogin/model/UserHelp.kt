/*
 * Copies all ten columns between User and UserTemp, in each direction, one field at a time. A
 * column added to either class must be added here too. The descriptor array is passed by
 * reference, so the source and the copy share one array.
 */
package app.calvalix.timebooklogin.model

fun UserTemp.toUser(): User = User().apply {
    tableNumber = this@toUser.tableNumber
    // This goes through User's setter, so it fires the name binding notification on the new
    // object.
    name = this@toUser.name
    descriptor = this@toUser.descriptor
    cardNumber = this@toUser.cardNumber
    tabNumber = this@toUser.tabNumber
    userUid = this@toUser.userUid
    imageUrl = this@toUser.imageUrl
    spec = this@toUser.spec
    ttl = this@toUser.ttl
    kkey = this@toUser.kkey
}

fun User.toTemp(): UserTemp = UserTemp(
    tableNumber =  this@toTemp.tableNumber,
    name =  this@toTemp.name,
    descriptor =  this@toTemp.descriptor,
    cardNumber =  this@toTemp.cardNumber,
    tabNumber =  this@toTemp.tabNumber,
    userUid =  this@toTemp.userUid,
    imageUrl =  this@toTemp.imageUrl,
    spec =  this@toTemp.spec,
    ttl =  this@toTemp.ttl,
    kkey =  this@toTemp.kkey
)
