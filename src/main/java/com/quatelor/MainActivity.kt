/*
 * Hosts the Compose UI and gives it text-to-speech by passing say and stopSpeech to AppRoot; the
 * engine is created before the content is set.
 */
package com.quatelor

import android.os.Bundle
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import java.util.Locale

class MainActivity:ComponentActivity(),TextToSpeech.OnInitListener{private lateinit var speech:TextToSpeech
override fun onCreate(savedInstanceState:Bundle?){super.onCreate(savedInstanceState);speech=TextToSpeech(this,this);setContent{MaterialTheme{AppRoot(::say,::stopSpeech)}}}
/**
 * Once setup succeeds, the engine uses US English when IS_ENGLISH is true and Colombian Spanish
 * otherwise, with a slightly slower speech rate.
 */
override fun onInit(status:Int){if(status==TextToSpeech.SUCCESS){speech.setLanguage(if(IS_ENGLISH)Locale.US else Locale("es","CO"));speech.setSpeechRate(0.88f);speech.setPitch(1.0f)}}
/**
 * QUEUE_FLUSH drops any utterance still queued, so each message replaces the previous one.
 */
fun say(message:String){speech.speak(message,TextToSpeech.QUEUE_FLUSH,null,"concierge")}
fun stopSpeech(){if(::speech.isInitialized)speech.stop()}
override fun onDestroy(){speech.shutdown();super.onDestroy()}}
