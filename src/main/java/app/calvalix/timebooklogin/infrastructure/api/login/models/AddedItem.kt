/*
 * Holds the decoded reply of the track-with-response call and derives error text, a classified
 * employee_uuid error and a User from it. When decoded by ServerApiClient's Gson, a custom
 * deserializer fills these fields by hand.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.models

import app.calvalix.timebooklogin.model.User

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Ответ на запрос trackWithResponse
 */
class AddedItem {

    /**
     * Если есть массив errors, то к стандартому message можно приклеить массив
     */
    @SerializedName("errors")
    @Expose
    var errors: Map<String, List<String>>? = null

    /**
     * False for a null map and for an empty map alike.
     */
    fun hasErrors(): Boolean {
        return !errors.isNullOrEmpty()
    }

    /**
     * Example: message 'Invalid data' with errors {employee_uuid: [a, b]} gives 'Invalid data' and
     * 'employee_uuid: a, b' on two lines. With no errors it returns the message, or an empty
     * string when that is null.
     */
    fun errorText(): String {
        val errs = errors ?: emptyMap()
        if (errs.isEmpty()) return message.orEmpty()

        val mapText = errs.entries.joinToString("\n") { (field, msgs) ->
            "$field: ${msgs.joinToString(", ")}"
        }

        // A null or blank message is dropped, so the text does not start with an empty line.
        return listOfNotNull(message, mapText)
            .filter { it.isNotBlank() }
            .joinToString("\n")
    }

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("attributes")
    @Expose
    var data: EmployeersResponce? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("ttl")
    @Expose
    var ttl: Int? = null

    @SerializedName("key")
    @Expose
    var key: String? = null

    /**
     * Not part of the JSON: it has no Expose, and the deserializer never sets it.
     */
    var tempUser: User? = null

    fun employeeUuidError(): EmployeeUuidErrorInfo? {
        // Only the first message for employee_uuid is classified; no errors, or an empty list,
        // gives null.
        val raw = errors?.get("employee_uuid")?.firstOrNull() ?: return null

        // Matching is exact and case-sensitive, so any other wording maps to OTHER.
        val errorType = when (raw) {
            "This employee is fired" ->
                EmployeeUuidError.FIRED

            "This employee is not allowed on the specified tablet" ->
                EmployeeUuidError.NOT_ALLOWED_ON_TABLET

            else ->
                EmployeeUuidError.OTHER
        }

        return EmployeeUuidErrorInfo(
            type = errorType,
            rawMessage = raw
        )
    }

    /**
     * ttl is forced to 0 and imageUrl to empty whatever the reply holds. A missing name or uuid
     * becomes an empty string.
     */
    fun toUser(): User {
        return User().apply {

            this.kkey = this@AddedItem.key
            this.ttl = 0L

            this.name = data?.naturalPerson?.fullName ?: ""
            this.userUid = data?.userUuid ?: ""

            this.cardNumber = data?.rfidCard?.cardNumber?.toInt()
            this.tabNumber  = data?.tabNumber

            this.spec   = data?.organization() //TODO - это неправильно. Надо добавить в user специальное поле
            this.imageUrl  = ""
            this.descriptor = null
        }
    }
}
