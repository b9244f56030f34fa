/*
 * Builds a fragment screen with newInstance, which attaches an optional arguments bundle, and
 * inflates the promo help layout. Each instance owns one MediaPlayer from construction and
 * releases it in onDestroy.
 */
package app.calvalix.timebooklogin.view

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.platform.animations.RevealAnimation

class PromoPopupActivity : BaseActivity() {

    private var revealAnimation: RevealAnimation? = null
    /**
     * The player is created with the instance, not in a lifecycle callback. It must not be used
     * after onDestroy releases it.
     */
    private var player: MediaPlayer = MediaPlayer()

    private var promoSoundEnable = false

    companion object{

        const val EXTRA_PROMO_SOUND_ENABLE = "EXTRA_PROMO_SOUND_ENABLE"

        fun newInstance(args: Bundle?) =
            PromoPopupActivity().apply {
                if (args != null) {
                    // A null bundle leaves arguments unset, so readers of arguments get null.
                    arguments = args;
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_promo_help, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }
}
