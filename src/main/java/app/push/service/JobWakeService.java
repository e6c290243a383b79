/*
 * Starts the IM client when its job runs. Returning false from onStartJob tells the system the
 * work is already done, and false from onStopJob asks for no reschedule.
 */
package app.push.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Job 8199: starts the push IM client from Android 8 on.
 */
public class JobWakeService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        ImClient.start();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
