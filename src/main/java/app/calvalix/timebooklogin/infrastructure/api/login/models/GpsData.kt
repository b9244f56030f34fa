package app.calvalix.timebooklogin.infrastructure.api.login.models

import app.calvalix.timebooklogin.infrastructure.api.login.GpsDataInfo

/**
 * Location of a mark, sent under "geo_data" in MarkRequest: the same block DeviceInfoRequest sends.
 */
typealias GpsData = GpsDataInfo
