/*
 * Holds one employee record that Gson fills from JSON, with nested person, organization, object,
 * card, speciality and photo data kept as nullable fields. organization() builds a display suffix
 * from the organization name and the address according to two ApplicationSettings flags, and
 * prefixes it with speciality(), which reads a third flag. Equality and hashing depend only on
 * userUuid.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.models

import app.calvalix.timebooklogin.core.config.ApplicationSettings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EmployeersResponce {
    @SerializedName("has_standard_photo")
    @Expose
    var hasStandardPhoto: Boolean? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("natural_person")
    @Expose
    var naturalPerson: NaturalPerson? = null

    @SerializedName("object")
    @Expose
    var objectInfo: ObjectInfo? = null

    @SerializedName("organization")
    @Expose
    var organization: Organization? = null

    @SerializedName("rfid_card")
    @Expose
    var rfidCard: RfidCard? = null

    @SerializedName("speciality")
    @Expose
    var speciality: Speciality? = null

    @SerializedName("standard_photo_image")
    @Expose
    var standardPhotoImage: StandardPhotoImage? = null

    @SerializedName("standard_photo_image_uri")
    @Expose
    var standardPhotoImageUri: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("uuid")
    @Expose
    var userUuid: String? = null

    /**
     * Starts as an empty string, not null like the other fields, so an instance built without this
     * key reads as empty.
     */
    @SerializedName("personnel_number")
    @Expose
    var tabNumber: String? = ""

    /**
     * Gives "<speciality name> - " when the speciality flag is on and that name differs from the
     * organization name, else an empty string; speciality "Welder" with organization "Welder"
     * yields "".
     */
    fun speciality(): String? {
        return if (organization?.name != speciality?.name &&
            ApplicationSettings.isExtendedSearchSpeciality
        ) "${this.speciality?.name} - " else ""
    }

    /**
     * With both flags on, prefix "Welder - ", organization "Alpha" and address "Addr", the result
     * is "Welder - Alpha / Addr"; with only the address flag on it is "Welder - Addr"; with both
     * off it is empty.
     */
    fun organization(): String? {
        return if (ApplicationSettings.isExtendedSearchOrganization &&
            ApplicationSettings.isExtendedSearchAddress
        ) {
            speciality() + organization?.name + " / " + objectInfo?.fullAddress
        } else if (ApplicationSettings.isExtendedSearchOrganization &&
            !ApplicationSettings.isExtendedSearchAddress
        ) {
            speciality() + organization?.name
        } else if (!ApplicationSettings.isExtendedSearchOrganization &&
            ApplicationSettings.isExtendedSearchAddress
        ) {
            speciality() + objectInfo?.fullAddress
        } else if (!ApplicationSettings.isExtendedSearchOrganization &&
            !ApplicationSettings.isExtendedSearchAddress
        ) {
            ""
        } else {
            speciality() + organization?.name + " / " + objectInfo?.fullAddress
        }
    }

    /**
     * Equality compares only userUuid, so two instances with the same uuid are equal whatever
     * their other fields hold; hashCode follows it.
     */
    override fun equals(other: Any?): Boolean {
        return other is EmployeersResponce && other.userUuid == userUuid
    }

    /**
     * A null userUuid hashes to 0, consistent with equals treating two null uuids as equal.
     */
    override fun hashCode(): Int = userUuid.hashCode()
}
