/*
 * Replaces a stored work specification with a new one while keeping the run state of the current
 * one. The new spec inherits state, counters, enqueue time and schedule override, and its
 * generation is raised by one. It may be wrapped depending on the schedulers, then written through
 * DbCalls, followed by an id-keyed call and a tag insert. Unless forceStop is set, the work is
 * also marked scheduled with -1 and one more id-keyed call runs.
 */
package app.work.update

import androidx.work.impl.WorkDatabase

import common.DbCalls

import workdata.WorkIdCall
import workdata.WorkSpecData
import workdata.WorkSpecUpdateCall

import workutil.WorkerWrapping

class WorkSpecUpdateRunnable(
    val database: WorkDatabase,
    val workSpec: WorkSpecData,
    val newWorkSpec: WorkSpecData,
    val schedulers: List<*>,
    val workId: String,
    val tags: Set<String>,
    val forceStop: Boolean
) : Runnable {
    override fun run() {
        val workSpecDao = database.x()
        val dependencyDao = database.y()

        // The new spec takes over the state and counters of the current one, with the generation bumped
        val updatedWorkSpec = newWorkSpec.copy(
            state = workSpec.state,
            runAttemptCount = workSpec.runAttemptCount,
            lastEnqueueTime = workSpec.lastEnqueueTime,
            periodCount = workSpec.periodCount,
            generation = workSpec.generation + 1,
            nextScheduleTimeOverride = workSpec.nextScheduleTimeOverride,
            nextScheduleTimeOverrideGeneration = workSpec.nextScheduleTimeOverrideGeneration
        )

        // When the new spec's override generation is 1, its override time replaces the inherited
        // one and the inherited override generation goes up by one, so an old value of 4 becomes
        // 5.
        if (newWorkSpec.nextScheduleTimeOverrideGeneration == 1) {
            updatedWorkSpec.nextScheduleTimeOverride = newWorkSpec.nextScheduleTimeOverride
            updatedWorkSpec.nextScheduleTimeOverrideGeneration++
        }

        // The possibly wrapped spec, not updatedWorkSpec itself, is what gets written.
        val finalWorkSpec = WorkerWrapping.wrapIfNeeded(schedulers, updatedWorkSpec)
        DbCalls.perform(workSpecDao.database, false, true, WorkSpecUpdateCall(workSpecDao, finalWorkSpec, 1))
        DbCalls.perform(dependencyDao.database, false, true, WorkIdCall(workId, 18))
        dependencyDao.insertTags(workId, tags)

        if (!forceStop) {
            workSpecDao.markScheduled(workId, -1L)
            val progressDao = database.w()
            DbCalls.perform(progressDao.database, false, true, WorkIdCall(workId, 6))
        }
    }
}
