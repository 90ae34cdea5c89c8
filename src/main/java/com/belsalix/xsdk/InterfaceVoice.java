package com.belsalix.xsdk;

/**
 * Marks a voice plugin; its results go out through VoiceWrapper.onActionResult.
 */
public interface InterfaceVoice {
}
