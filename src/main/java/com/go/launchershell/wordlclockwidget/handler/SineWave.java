/*
 * A sine whose phase moves linearly from startPhase to endPhase while its amplitude falls linearly
 * to zero as t goes from 0 to 1. With start 0, end 2π and amplitude 10, t = 0.25 gives 0.75 × 10 ×
 * sin(π/2) = 7.5, and t = 1 gives 0.
 */
package com.go.launchershell.wordlclockwidget.handler;

public class SineWave {
  private float amplitude;
  private float endPhase;
  private float startPhase;

  public SineWave(float startPhase, float endPhase, float amplitude) {
    setParameters(startPhase, endPhase, amplitude);
  }

  public float evaluate(float t) {
    float phase = startPhase + (endPhase - startPhase) * t;
    return (float) ((1 - t) * amplitude * Math.sin(phase));
  }

  public void setParameters(float startPhase, float endPhase, float amplitude) {
    this.startPhase = startPhase;
    this.endPhase = endPhase;
    this.amplitude = amplitude;
  }
}
