package com.lormevo.android.widgets

/**
 * Views that show a loading state while their content is fetched.
 */
interface ScrollerCallbacks {
    fun showLoading()

    /**
     * The runnable, when given, runs once the loading state is gone.
     */
    fun hideLoading(runnable: Runnable?)
}
