/*
 * Shows an equaliser screen with five band sliders, a bass boost slider and a reverb preset
 * spinner, and keeps their values in one private SharedPreferences file. When the view is created,
 * the stored values are pushed into the controls and then written back in full. After that, each
 * change to a control saves its value and sends an action_update_eq intent to MediaPlayerService.
 * Band values are saved 12 above the slider progress, bass boost as-is, and reverb as a spinner
 * position.
 */
package xyz.sydavan.swiftplayer.Equaliser

import android.content.Context
import android.content.Intent
import android.media.audiofx.PresetReverb
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import android.widget.Spinner
import xyz.sydavan.swiftplayer.R
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerService

class EqualiserFragment : Fragment(), SeekBar.OnSeekBarChangeListener {

    /**
     * Band sliders, each paired with one VALUE_EQ_ band key. They are bound in onCreateView, and
     * reading any lateinit field before then throws.
     */
    lateinit var eq64: VerticalSeekBar
    lateinit var eq128: VerticalSeekBar
    lateinit var eq512: VerticalSeekBar
    lateinit var eq4k: VerticalSeekBar
    lateinit var eq16k: VerticalSeekBar
    lateinit var eqBassBoost: SeekBar
    lateinit var eqReverbEffect: Spinner

    companion object {
        val VALUE_PREFERENCES_EQ = "value_preferences_eq"

        val VALUE_EQ_64 = "value_eq_64"
        val VALUE_EQ_128 = "value_eq_128"
        val VALUE_EQ_512 = "value_eq_512"
        val VALUE_EQ_4k = "value_eq_4k"
        val VALUE_EQ_16k = "value_eq_16k"
        val VALUE_EQ_BASS_BOOST = "value_eq_bass_boost"
        val VALUE_EQ_REVERB_EFFECT = "value_eq_reverb_effect"
        val VALUE_EQ_ENABLED = "value_eq_enabled"

        /**
         * Kept in the same order as VALUE_REVERB_EFFECT_KEYWORDS, seven entries each, so one
         * spinner position indexes both the label and its PresetReverb constant.
         */
        val VALUE_REVERB_EFFECT_VALUES: Array<Short> = arrayOf(
                PresetReverb.PRESET_NONE,
                PresetReverb.PRESET_LARGEHALL,
                PresetReverb.PRESET_LARGEROOM,
                PresetReverb.PRESET_MEDIUMHALL,
                PresetReverb.PRESET_MEDIUMROOM,
                PresetReverb.PRESET_PLATE,
                PresetReverb.PRESET_SMALLROOM)

        val VALUE_REVERB_EFFECT_KEYWORDS: Array<String> = arrayOf("None", "Large Hall", "Large Room", "Medium Hall", "Medium Room", "Plate", "Small Room")
    }

    /**
     * Requires the views to be bound and the fragment attached, since activity!! throws otherwise.
     * Listeners are already set, so each progress change made here can go through
     * onProgressChanged and save the value back at once. For example, a stored 20 gives progress
     * 8, which is saved again as 20.
     */
    fun getStoredValues() {
        val sharedPreferences = activity!!.getSharedPreferences(VALUE_PREFERENCES_EQ, Context.MODE_PRIVATE)

        eq64.progress = sharedPreferences.getInt(VALUE_EQ_64, 0) - 12
        eq128.progress = sharedPreferences.getInt(VALUE_EQ_128, 0) - 12
        eq512.progress = sharedPreferences.getInt(VALUE_EQ_512, 0) - 12
        eq4k.progress = sharedPreferences.getInt(VALUE_EQ_4k, 0) - 12
        eq16k.progress = sharedPreferences.getInt(VALUE_EQ_16k, 0) - 12
        Log.d("EQ", eq64.progress.toString())
        Log.d("EQ", eq128.progress.toString())
        Log.d("EQ", eq512.progress.toString())
        Log.d("EQ", eq4k.progress.toString())
        Log.d("EQ", eq16k.progress.toString())
        // The stored reverb value is the spinner position, an index into
        // VALUE_REVERB_EFFECT_KEYWORDS, not a PresetReverb constant. It is restored before the
        // bass boost, whose listener stores the spinner's position too.
        eqReverbEffect.setSelection(sharedPreferences.getInt(VALUE_EQ_REVERB_EFFECT, 0))
        eqBassBoost.progress = sharedPreferences.getInt(VALUE_EQ_BASS_BOOST, 0)

        // Rewrites all seven keys from the restored controls in one commit and sends one more
        // update.
        setInitialValues()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_equaliser, container, false)

        view?.let {
            eq64 = view.findViewById(R.id.eq_64)
            eq128 = view.findViewById(R.id.eq_128)
            eq512 = view.findViewById(R.id.eq_512)
            eq4k = view.findViewById(R.id.eq_4kHz)
            eq16k = view.findViewById(R.id.eq_16kHz)
            eqBassBoost = view.findViewById(R.id.eq_bass_boost)
            eqReverbEffect = view.findViewById(R.id.eq_reverb_effects)

            // Listeners are attached before getStoredValues, so the restore runs through the same
            // save-and-notify path as user input.
            eq64.setOnSeekBarChangeListener(this)
            eq128.setOnSeekBarChangeListener(this)
            eq512.setOnSeekBarChangeListener(this)
            eq4k.setOnSeekBarChangeListener(this)
            eq16k.setOnSeekBarChangeListener(this)
            eqBassBoost.setOnSeekBarChangeListener(this)

            // The adapter is set before the restore so that setSelection has entries to select.
            val adapter = ArrayAdapter<String>(
                    context,
                    android.R.layout.simple_spinner_item,
                    VALUE_REVERB_EFFECT_KEYWORDS
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            eqReverbEffect.adapter = adapter

            eqReverbEffect.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                // Any selection, including one made by setSelection during the restore, saves bass
                // boost and reverb together and notifies the service.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    setAltValues()
                }

            }

            getStoredValues()
        }

        return view
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * fromUser is not checked, so changes made in code are saved too. A seek bar that is not one
     * of the six does nothing.
     */
    override fun onProgressChanged(seekBar: SeekBar?, position: Int, fromUser: Boolean) {
        when (seekBar) {
            eq64 -> setBandValues(VALUE_EQ_64, eq64)
            eq128 -> setBandValues(VALUE_EQ_128, eq128)
            eq512 -> setBandValues(VALUE_EQ_512, eq512)
            eq4k -> setBandValues(VALUE_EQ_4k, eq4k)
            eq16k -> setBandValues(VALUE_EQ_16k, eq16k)
            eqBassBoost -> setAltValues()
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Bass boost and reverb position are always written as a pair, whichever of the two controls
     * changed.
     */
    fun setAltValues() {
        activity!!.getSharedPreferences(VALUE_PREFERENCES_EQ, Context.MODE_PRIVATE).edit().let { editor ->
            editor.putInt(VALUE_EQ_BASS_BOOST, eqBassBoost.progress)
            editor.putInt(VALUE_EQ_REVERB_EFFECT, eqReverbEffect.selectedItemPosition)
            // commit writes synchronously, so the values are saved before the update intent is
            // sent below.
            editor.commit()
        }

        // startService starts MediaPlayerService or, if it is already running, hands it this
        // intent.
        val intent = Intent(context, MediaPlayerService::class.java)
        intent.action = "action_update_eq"
        activity!!.startService(intent)
    }

    /**
     * band is the preference key to write. Only the given slider's value is saved, with the +12
     * offset that getStoredValues subtracts on restore.
     */
    fun setBandValues(band: String, seekBar: SeekBar) {
        // Band values are stored with an offset of 12 relative to the seek bar progress
        activity!!.getSharedPreferences(VALUE_PREFERENCES_EQ, Context.MODE_PRIVATE).edit().let { editor ->
            editor.putInt(band, seekBar.progress + 12)
            editor.commit()
        }

        val intent = Intent(context, MediaPlayerService::class.java)
        intent.action = "action_update_eq"
        activity!!.startService(intent)
    }

    /**
     * Saves every control in one commit, using the same offsets and keys as setBandValues and
     * setAltValues, then sends a single update intent.
     */
    fun setInitialValues() {
        activity!!.getSharedPreferences(VALUE_PREFERENCES_EQ, Context.MODE_PRIVATE).edit().let { editor ->
            editor.putInt(VALUE_EQ_64, eq64.progress + 12)
            editor.putInt(VALUE_EQ_128, eq128.progress + 12)
            editor.putInt(VALUE_EQ_512, eq512.progress + 12)
            editor.putInt(VALUE_EQ_4k, eq4k.progress + 12)
            editor.putInt(VALUE_EQ_16k, eq16k.progress + 12)
            editor.putInt(VALUE_EQ_BASS_BOOST, eqBassBoost.progress)
            editor.putInt(VALUE_EQ_REVERB_EFFECT, eqReverbEffect.selectedItemPosition)
            editor.commit()
        }

        val intent = Intent(context, MediaPlayerService::class.java)
        intent.action = "action_update_eq"
        activity!!.startService(intent)
    }
}
