package com.beldevo.playback;

import com.beldevo.network.BaseActivity;

/**
 * The playback screen: plays the channels playback_channel_list of the device playback_address
 * from playback_start_time (ms), forwards for playback_direction 0. Written with the playback
 * job; smart search only opens it.
 */
public class PlaybackActivity extends BaseActivity {
}
