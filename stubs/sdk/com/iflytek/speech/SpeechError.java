// Stand-in for the iFlytek speech SDK's SpeechError: the end state of a recognition.
package com.iflytek.speech;

public class SpeechError {
}
