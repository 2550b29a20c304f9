/*
 * Runs the scheduled resource update. onStartJob accepts a job only when its extras hold action
 * "update" and resourceType "json". It then refreshes the sound repository and reports the end
 * through jobFinished. The update Disposable links onStartJob to onStopJob, which cancels a
 * refresh still in flight.
 */
package ch.quavivel.relaxsounds.service.job

import android.app.job.JobParameters
import android.app.job.JobService
import app.data.SoundRepositoryProvider
import app.errors.ErrorReporter
import io.reactivex.disposables.Disposable

class ResourceUpdateJobService : JobService() {

    private var update: Disposable? = null

    /**
     * Returning false tells the scheduler there is no work pending, so a job that does not match
     * ends at once.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        var result = false
        if (params?.extras != null) {
            val extras = params.extras
            // TODO use resource Type to differentiate
            val resourceType = extras.get("resourceType")
            // TODO use resource ID to differentiate between multiple resources of same type
            val resourceIds = extras.keySet()
                    .filter { it.contains("resourceId") }
                    .map { extras.getString(it) }
            // TODO use action to create other events
            val action = extras.get("action")
            if (action == "update" && resourceType == "json") {
                result = startUpdate(params)
            }
        }
        return result
    }

    private fun startUpdate(params: JobParameters): Boolean {
        // The repository is initialised with this service as context before refresh reads it.
        SoundRepositoryProvider.initRepository(this)
        update = SoundRepositoryProvider.repository.refresh(this)
                .subscribe(
                        { jobFinished(params, false) },
                        { exception ->
                            ErrorReporter.report(exception)
                            // Passing true asks the scheduler to run the job again later after a
                            // failed refresh.
                            jobFinished(params, true)
                        }
                )
        // Returning true keeps the job alive until one of the jobFinished callbacks above runs.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // The stopped update is dropped and the job is run again later.
        update?.dispose()
        return true
    }

    companion object {
        /**
         * FirebaseMessagingService uses this id when scheduling, so both sides refer to the same
         * job.
         */
        val jobId = 1
    }
}
