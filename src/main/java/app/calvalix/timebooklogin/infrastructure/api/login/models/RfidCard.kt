/*
 * Holds the card number from an employee record's "rfid_card" object.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RfidCard {
    @SerializedName("card_number")
    @Expose
    var cardNumber: String? = null
}
