precision mediump float;
uniform sampler2D sTextureDay;
// Brightness of the night side: 1.0 shows no night, 0.5 darkens it to half.
uniform float dark;
varying vec2 vTexCoor;
varying float vLight;
void main() {
    vec4 color = texture2D(sTextureDay, vTexCoor);
    float shade = mix(dark, 1.0, smoothstep(0.0, 0.2, vLight));
    gl_FragColor = vec4(color.rgb * shade, color.a);
}
