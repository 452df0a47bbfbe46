/*
 * Shows one podcast's title, author and artwork, with a button that subscribes to it or
 * unsubscribes from it. newInstance stores the entity in the arguments under "podcast", and
 * onCreateView reads it back. onCreateView then asks PodcastHelper whether the podcast's trackName
 * is subscribed and sets the button's label, colour and action to match. Either action updates the
 * database and then calls closeFragment, which removes the fragment with slide animations.
 */
package xyz.sydavan.swiftplayer.Podcasts

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.valmevex.androiditunesclientlibrary.service.entity.PodcastEntity

import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.DB.PodcastHelper

class PodcastInfoFragment : Fragment() {
    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of [PodcastInfoFragment].
     */
    companion object {
        /**
         * The entity travels in the arguments bundle, which is kept when the fragment is
         * re-created, rather than in a constructor.
         */
        fun newInstance(podcast: PodcastEntity): PodcastInfoFragment {
            val fragment = PodcastInfoFragment()
            val args = Bundle()
            args.putSerializable("podcast", podcast)

            fragment.arguments = args
            return fragment
        }
    }

    fun closeFragment() {
        // The removal runs with slide animations, and popBackStack then reverses the latest
        // back-stack entry if one exists.
        fragmentManager!!.beginTransaction().setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_up)
                .remove(this).commit()
        fragmentManager!!.popBackStack()
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_podcast_info,container,false)

        val bundle = arguments
        val podcast: PodcastEntity? = bundle!!.getSerializable("podcast") as PodcastEntity

        val subscribe = view?.findViewById<Button>(R.id.subscribe)

        val helper = PodcastHelper(context!!)
        // Subscription is checked only once, when the view is created; the label is never
        // refreshed, because both actions close the fragment.
        if (helper.checkIfSubscribed(podcast!!.trackName!!)) {
            subscribe?.text = "Unsubscribe"
            subscribe?.setTextColor(Color.RED)
            subscribe?.setOnClickListener({
                val helper = PodcastHelper(context!!)
                helper.removePodcast(podcast.trackName!!)
                closeFragment()
            })
        }
        else {
            subscribe?.text = "Subscribe"
            subscribe?.setTextColor(resources.getColor(R.color.optionChecked))
            subscribe?.setOnClickListener({
                val helper = PodcastHelper(context!!)
                // Adding stores the whole entity, while removal needs only the trackName.
                helper.addPodcast(podcast)
                closeFragment()
            })
        }

        val titleText = view?.findViewById<TextView>(R.id.title)
        val authorText = view?.findViewById<TextView>(R.id.author)
        val image = view?.findViewById<ImageView>(R.id.image)

        titleText?.text = podcast.trackName
        authorText?.text = podcast.artistName

        // Glide loads the image from artworkUrl600 in the background and sets it on the image view
        // when it arrives.
        Glide.with(context).load(podcast.artworkUrl600).into(image)

        return view
    }


}
