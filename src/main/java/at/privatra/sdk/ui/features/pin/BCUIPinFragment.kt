/*
 * Shows the PIN page. onCreate gets the UI component, builds a view-model factory from it, and
 * fetches a BCUIPinViewModel scoped to this fragment. It then passes that view model to the base
 * page's initializeViewModel. onCreateView inflates the PIN layout without attaching it to the
 * container.
 */
package at.privatra.sdk.ui.features.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.injection.BCUIComponent
import at.privatra.sdk.ui.injection.BCUIViewModelFactory
import at.privatra.sdk.ui.presentation.views.BCUIPageFragment

class BCUIPinFragment : BCUIPageFragment() {

    private lateinit var viewModel: BCUIPinViewModel

    companion object {

        fun createInstance(): BCUIPinFragment {
            return BCUIPinFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The inherited component must be set first, because the factory on the next line is built
        // from it.
        component = BCUIComponent.get(this)
        val factory = BCUIViewModelFactory(component)
        viewModel = ViewModelProviders.of(this, factory).get(BCUIPinViewModel::class.java)
        initializeViewModel(viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.privatra_sdk_ui_fragment_pin, container, false)
    }
}
