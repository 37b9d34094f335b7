// Stand-in for datatransport's JobInfoSchedulerService (not on the class path): type only, TaskRunner kind 21 calls JobService.jobFinished on it.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

abstract class JobInfoSchedulerService : android.app.job.JobService()
