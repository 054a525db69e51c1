/*
 * Runs Android speech recognition one session at a time and leaves the best transcript or the
 * error code in the shared object's fields. startTranscription must be called first: it clears the
 * previous outcome, rebuilds the recognizer and intent, and starts listening. The listener fills
 * transcriptionResult or transcriptionError later, through callbacks. finishTranscription stops
 * audio capture, and the final result can still arrive after that, so callers read the fields once
 * a callback has run.
 */
package io.lorralor.sdk.common.manager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.Locale

class TranscriptionManager {

    /**
     * Process-wide state. Only one recognition runs at a time, and each start destroys and
     * replaces the recognizer, the intent and the result.
     */
    public object shared {

        private val RecordAudioRequestCode = 1

        private var _context: Context? = null
        private var speechRecognizer: SpeechRecognizer? = null
        private var speechRecognizerIntent: Intent? = null
        /**
         * lateinit, so reading it before the first startTranscription throws
         * UninitializedPropertyAccessException.
         */
        lateinit var transcriptionResult: String
        /** The recognizer's error code (SpeechRecognizer.ERROR_*) of the last recognition, or null. */
        var transcriptionError: Int? = null
        private var forceFinished = false


        init {
            println("MTKDataManager initialized")
        }

        public fun startTranscription(context: Context) {
            this._context = context
            this.forceFinished = false

            // Cleared before the new recognizer starts, so a reader never sees the previous run's
            // text or error.
            this.transcriptionResult = ""
            this.transcriptionError = null
            this.speechRecognizer?.destroy()
            // SpeechRecognizer must be created and driven from the main thread, so
            // startTranscription should be called there.
            this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this._context)

            this._context?.let {
                // When the permission is missing, the request is sent, but listening still starts
                // at once without waiting for the user's answer.
                if (ContextCompat.checkSelfPermission(it, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    this.checkPermission()
                }

                this.speechRecognizer?.setRecognitionListener(null)

                this.speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                this.speechRecognizerIntent?.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                // Uses the device's default locale as a language tag, for example "en-US".
                this.speechRecognizerIntent?.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())

                // Allows up to 5,000 ms of silence before the input may be treated as complete.
                this.speechRecognizerIntent?.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5000)
                this.speechRecognizerIntent?.putExtra("android.speech.extra.GET_AUDIO", true)


                this.speechRecognizerIntent?.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR")
                this.speechRecognizer?.setRecognitionListener(object : RecognitionListener {
                    override fun onReadyForSpeech(params: Bundle?) {}

                    override fun onBeginningOfSpeech() {}

                    override fun onRmsChanged(rmsdB: Float) {}

                    override fun onBufferReceived(buffer: ByteArray?) {}

                    override fun onEndOfSpeech() {}

                    // The result stays "" after a failed recognition; the error tells it apart.
                    override fun onError(error: Int) { transcriptionError = error }

                    override fun onResults(results: Bundle?) {
                        // keep the best recognition candidate
                        val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        // A null bundle or an empty candidate list leaves the result as the "" set
                        // at start.
                        if (!matches.isNullOrEmpty()) {
                            transcriptionResult = matches[0]
                        }
                    }

                    override fun onPartialResults(partialResults: Bundle?) {}

                    override fun onEvent(eventType: Int, params: Bundle?) {}
                })
                this.speechRecognizer?.startListening(this.speechRecognizerIntent)

            }
        }

        public fun finishTranscription() {
            this.forceFinished = true

            this.speechRecognizer?.stopListening()

            this.speechRecognizerIntent?.let {
                it.getExtras()
            }
        }

        private fun checkPermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23 the permission is granted at install, so no request is made. From
                // API 23 on, the context must be an Activity or the cast throws
                // ClassCastException, and request code 1 comes back in that Activity's permission
                // result callback.
                ActivityCompat.requestPermissions(this._context as Activity, arrayOf(Manifest.permission.RECORD_AUDIO), this.RecordAudioRequestCode)
            }
        }
    }
}
