/**
 * Mutable record of one pedometer reading for a user and date. It holds step, calorie and distance
 * totals plus upload status and retry count, and toString prints every field for logging.
 */
class MTPedometer {
    var idPedometer: String = ""
    var date: String = ""
    var step: Int = 0
    var calories: Double = 0.0          // 卡路里
    var distance: Double = 0.0          // 距离
    var uptime: Long = 0
    var source: String? = null
    var idUser: String = ""
    var uploaded: Boolean = false
    var retryCount: Int = 0
    
    override fun toString(): String {
        return "MTPedometer(idPedometer='$idPedometer', date='$date', step=$step, calories=$calories, distance=$distance, uptime=$uptime, source=$source, idUser='$idUser', uploaded=$uploaded, retryCount=$retryCount)"
    }
}
