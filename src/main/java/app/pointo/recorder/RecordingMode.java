/*
 * The two states RecordingController reports: idle or actively recording.
 */
package app.pointo.recorder;

public enum RecordingMode {
  IDLE,
  RECORDING
}
