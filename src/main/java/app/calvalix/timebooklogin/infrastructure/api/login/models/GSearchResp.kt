/*
 * Wraps one search result: a distance value, the matched employee record and its uuid.
 * speciality() and organization() build the same flag-driven suffix as the employee record does,
 * but read every value through the nullable employee. The name helpers format the employee's
 * natural person as full or shortened text, and str() joins the shortened, uppercased name with
 * that suffix in parentheses.
 */
package app.calvalix.timebooklogin.infrastructure.api.login.models

import app.calvalix.timebooklogin.core.config.ApplicationSettings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Locale

class GSearchResp {
    @SerializedName("distance")
    @Expose
    var distance: Double = 0.0

    @SerializedName("employee")
    @Expose
    var employee: EmployeersResponce? = null

    @SerializedName("employee_uuid")
    @Expose
    var employeeUuid: String? = null

    fun speciality(): String? {
        return if (employee?.organization?.name != employee?.speciality?.name &&
            ApplicationSettings.isExtendedSearchSpeciality
        ) "${employee?.speciality?.name} - " else ""
    }

    fun organization(): String? {
        return if (ApplicationSettings.isExtendedSearchOrganization &&
            ApplicationSettings.isExtendedSearchAddress
        ) {
            speciality()
                .plus(employee?.organization?.name)
                .plus(" / ")
                .plus(employee?.objectInfo?.fullAddress)
        } else if (ApplicationSettings.isExtendedSearchOrganization &&
            !ApplicationSettings.isExtendedSearchAddress
        ) {
            speciality().plus(employee?.organization?.name)
        } else if (!ApplicationSettings.isExtendedSearchOrganization &&
            ApplicationSettings.isExtendedSearchAddress
        ) {
            speciality().plus(employee?.objectInfo?.fullAddress)
        } else if (!ApplicationSettings.isExtendedSearchOrganization &&
            !ApplicationSettings.isExtendedSearchAddress
        ) {
            ""
        } else {
            speciality()
                .plus(employee?.organization?.name)
                .plus(" / ")
                .plus(employee?.objectInfo?.fullAddress)
        }
    }

    /**
     * Takes the first character of lastName, uppercases it with the default locale and adds a dot,
     * so "last" gives "L."; a null or empty lastName yields an empty string.
     */
    fun secondNameHidden() = if (employee?.naturalPerson?.lastName.isNullOrEmpty())
        "" else "${employee?.naturalPerson?.lastName?.substring(0, 1)?.uppercase(Locale.getDefault())}."

    /**
     * Only the last name is shortened; first and second names stay whole.
     */
    fun nameHidden(): String = "${employee?.naturalPerson?.firstName} " +
            "${employee?.naturalPerson?.secondName} ${secondNameHidden()}"

    fun nameFull(): String =
        "${employee?.naturalPerson?.firstName} ${employee?.naturalPerson?.secondName} ${employee?.naturalPerson?.lastName}"

    /**
     * With names "first", "middle", "last" and both the organization and address flags off, this
     * gives "FIRST MIDDLE L. ()".
     */
    fun str(): String {
        return "${nameHidden().uppercase(Locale.getDefault())} (${organization()})"
    }
}
