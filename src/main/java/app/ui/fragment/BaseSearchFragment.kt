/*
 * Base for a debounced search screen: each edit to searchInput cancels any pending or running
 * search and restarts a 300 ms timer. When the timer fires, the current input is split into
 * non-blank words and passed to the subclass's createSearch, and results arrive on the main thread
 * in showItems, after which the list scrolls to the top. searchJob holds the only search that may
 * still deliver results, so a slow older query cannot overwrite a newer one, and onDestroyView
 * cancels everything. repo is set in onCreate and binding in onCreateView, so both exist before
 * the first keystroke can start a search.
 */
package app.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.FragmentSearchBinding
import app.dialog.ErrorDialogFragment
import app.search.SearchApi
import app.search.SearchRepository
import app.errors.ErrorReporter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Used to search for [T].
 *
 * @param [T] Container object which contains the search results.
 */
abstract class BaseSearchFragment<T> : SoundServiceFragment(), TextWatcher {
    /**
     * The current search subscription; it is disposed before each new timer is scheduled and
     * replaced in search, so at most one query can still deliver results.
     */
    private var searchJob: Disposable? = null
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * searchRunnable runs on that thread.
     */
    private val handler = Handler()

    protected lateinit var binding: FragmentSearchBinding
    protected lateinit var repo: SearchApi
    /**
     * Subclasses add their own subscriptions here; onDestroyView uses clear rather than dispose,
     * so the container stays usable when the view is recreated.
     */
    protected val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // createSearch implementations rely on repo, which exists only after this point.
        repo = SearchRepository(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentSearchBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.searchInput.addTextChangedListener(this)
    }

    override fun onDestroyView() {
        // The watcher is removed first, then the pending timer and the running search are
        // cancelled, so no callback touches binding after the view is gone.
        binding.searchInput.removeTextChangedListener(this)
        handler.removeCallbacks(searchRunnable)
        searchJob?.dispose()
        disposables.clear()
        super.onDestroyView()
    }

    /* TextWatcher Callbacks */

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) {
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Typing "rain" at 100 ms per letter resets the timer at every letter, so a single search
        // for ["rain"] starts 300 ms after the last letter.
        handler.removeCallbacks(searchRunnable)
        searchJob?.dispose()
        if (getQueryWords().isEmpty()) {
            showEmpty()
        } else {
            binding.progress.show()
            // Debounce typing before searching
            handler.postDelayed(searchRunnable, 300)
        }
    }

    /* Actions */
    protected abstract fun showItems(items: T)

    /**
     * Called instead of searching when the input holds no words.
     */
    protected abstract fun showEmpty()

    private fun hideProgress() {
        binding.progress.hide()
    }

    private fun hideProgressOnError(e: Throwable) {
        hideProgress()
    }

    /**
     * Scrolling to position 0 makes each new result set start at its first item.
     */
    private fun showResults(items: T) {
        showItems(items)
        binding.recyclerView.scrollToPosition(0)
    }

    private fun showErrorAndLog(e: Throwable) {
        // If the fragment is detached, context is null and the dialog is skipped, but the error is
        // still reported.
        context?.let {
            ErrorDialogFragment.fromError(it, e).show(childFragmentManager, "error")
        }
        ErrorReporter.report(e)
    }

    private val searchRunnable =
        Runnable {
            // The words are read when the timer fires, not when it was scheduled, so the latest
            // text is used.
            this.search(getQueryWords())
        }

    fun search(words: List<String>) {
        // Words are tracked as one comma-joined string, for example ["rain","forest"] becomes
        // "rain,forest".
        tracker.trackSearch(words.joinToString(","))
        // observeOn moves every callback onto the main thread. The doOn handlers hide progress
        // before subscribe's handlers run, so on error progress is hidden and then the dialog is
        // shown. Each emission calls showResults, but progress is hidden only on completion or
        // error.
        searchJob =
            createSearch(words)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    hideProgress()
                }
                .doOnError { error ->
                    hideProgressOnError(error)
                }.subscribe(
                    { showResults(it) },
                    { showErrorAndLog(it) },
                )
    }

    /**
     * Splits only on single spaces and drops blank pieces, so "  rain   forest " gives
     * ["rain","forest"].
     */
    protected fun getQueryWords() =
        binding.searchInput.text
            .toString()
            .split(" ")
            .filter { s ->
                s.isNotBlank()
            }

    protected abstract fun createSearch(words: List<String>): Observable<T>
}
