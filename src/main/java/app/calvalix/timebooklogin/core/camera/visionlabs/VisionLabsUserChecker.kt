/*
 * Scores a face descriptor against every stored user, running one coroutine per user on a pool of
 * 16 threads, and keeps the users whose score reaches the configured limit. findUsersInDataBase
 * returns all of those hits in no set order, while findUserInDataBaseByData returns only the
 * highest-scoring one and may tag it with a random match id. In each call the jobs append to a
 * synchronized list that belongs to that call alone. Lookups by uuid in the main or temporary
 * store do no scoring and report a fixed score of 1. Saving and deleting temporary users log any
 * exception and swallow it.
 */
package app.calvalix.timebooklogin.core.camera.visionlabs

import app.calvalix.timebooklogin.convertRU
import app.calvalix.timebooklogin.core.ShortLogs
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.interfaces.IUserChecker
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.repositories.interfaces.IUserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.runBlocking
import ru.visionlab.faceenginemobile.bindings.WrapperJNI
import java.util.Collections
import java.util.UUID
import kotlin.coroutines.CoroutineContext

class VisionLabsUserChecker (private val userRepository: IUserRepository) : IUserChecker, CoroutineScope  {


    /**
     * The pool is built once for each instance and the code here never closes it, so the jobs of
     * every call share these 16 threads.
     */
    override val coroutineContext: CoroutineContext = newFixedThreadPoolContext(16, "UserComparatorContext")


    override fun findUsersInDataBase(userDescriptor: ByteArray) : List<UserDetect> {

        // filled concurrently by the check jobs
        val findedUsers = Collections.synchronizedList(arrayListOf<UserDetect>())
        val jobList = arrayListOf<Deferred<Unit>>()
        val users = userRepository.getAllUsers()

        log.d("VisionLabsUserChecker", "User count = ${users.size}")

        users.forEach {
            jobList.add(generateCheckUserJob(userDescriptor, it, findedUsers))
        }

        // Blocks the calling thread until every job has finished, so the list is complete when it
        // is returned; each job catches its own exceptions, so await gives back only Unit.
        runBlocking {
            jobList.forEach {
                it.join()
            }
            jobList.forEach {
                it.await()
            }
        }

        // Entries appear in the order the jobs finished, not in repository order.
        return findedUsers
    }




    override fun findUsersInDataBaseByUuid(uuid: String): List<UserDetect> {
        val user = userRepository.findUserById(uuid)
        return if (user == null) {
            listOf()
        } else {
            // The score is fixed at 1 because no descriptors are compared on this path.
            listOf(UserDetect(user, 1f))
        }
    }

    override fun findUsersInTempDataBaseByUuid(uuid: String): List<UserDetect> {
        val user = userRepository.findUserTempById(uuid)
        return if (user == null) {
            listOf()
        } else {
            listOf(UserDetect(user, 1f))
        }
    }

    override fun saveToTempDb(user: User) {
        try {
            userRepository.addUserTemp(user)
        } catch (e: Exception) {
            log.e("SAVE_TEMP", e)
        }
    }

    override fun deleteTemp(userId: String) {
        try {
            userRepository.deleteUserTempByUuid(userId)
        } catch (e: Exception) {
            log.e("SAVE_TEMP", e)
        }
    }

    override fun match(descriptor: ByteArray, otherDescriptor: ByteArray): Float {
        return compare(descriptor, otherDescriptor);
    }

    /*матчинг*/
    override fun findUserInDataBaseByData(userDescriptor: ByteArray): UserDetect? {

        // filled concurrently by the check jobs
        val findedUsers = Collections.synchronizedList(arrayListOf<UserDetect>())

        val jobList = arrayListOf<Deferred<Unit>>()

        val users = userRepository.getAllUsers()

        log.d("VisionLabsUserChecker", "User count = ${users.size}")

        users.forEach {
            jobList.add(generateCheckUserJob(userDescriptor, it, findedUsers))
        }

        runBlocking {
            jobList.forEach {
                it.join()
            }
            jobList.forEach {
                it.await()
            }
        }

        var findedUser: UserDetect? = null

        try {
            // If no user passed, first() throws on the empty list, the catch below logs it and
            // findedUser stays null, so the count event is also skipped. With hits scoring 0.82
            // and 0.91, the 0.91 user is returned.
            findedUser = findedUsers.asSequence().sortedByDescending { it.match }.first()
            if (findedUsers.size > 1) {
                log.d("UserChecks", "Size: ${findedUsers.size}")
            }

            if (findedUsers.size > 0) {
                log.logEventInt("matcher_count", Pair("count", findedUsers.size))
            }
        }
        catch (e: Exception){
            log.e("VisionLabsUserChecker", e)
        }

        // A match id is only assigned while collectMatchLogs is enabled.
        if (findedUser != null && ApplicationSettings.collectMatchLogs) {
            val matchId = UUID.randomUUID().toString()
            findedUser.matchId = matchId
        }

        return findedUser
    }


    private fun generateCheckUserJob(userDescriptor: ByteArray, user: User, resultList: MutableList<UserDetect>)  : Deferred<Unit> {
        return async (coroutineContext){
            try {
                // Users whose descriptor is empty, missing or a different length from the query
                // are skipped without calling the native matcher.
                if (user.descriptor != null && user.descriptor!!.isEmpty())
                    return@async

                if (user.descriptor == null || user.descriptor!!.size != userDescriptor.size) {
                    return@async
                }

                val match = compare(userDescriptor, user.descriptor!!)
                // Scores above 0.3 are logged even when they fall below matchLimit, so with a
                // match of 0.45 and a limit of 0.7 the user is logged as 45% but not added.
                if (match > 0.3) {
                    log.d("Check user 2", "User desc = ${user.descriptor?.sliceArray(0 .. 12).contentToString()}; match = ${(match * 100).toInt()}%; User name = ${user.name?.convertRU()}")
                    ShortLogs.addToIdentificationLog("Совп = ${(match * 100).toInt()}%; Имя = ${user.name}")
                    ShortLogs.add("Совп = ${(match * 100).toInt()}%; Имя = ${user.name}")
                }
                if (match >= ApplicationSettings.matchLimit) {
                    log.logEventFloat("matcher", Pair("match", match))
                    resultList.add(UserDetect(user, match))
                }
            }
            catch (e: Exception) {
                log.e("VisionLabsUserChecker", e)
            }
        }

    }

    fun compare(sourceFaceDescription: ByteArray, comparativeFaceDescription: ByteArray): Float {
        // The float returned by the native matcher is the value compared against 0.3 and
        // matchLimit in generateCheckUserJob.
        return WrapperJNI.matchDescriptors(sourceFaceDescription, comparativeFaceDescription)
    }
}
