precision mediump float;
uniform sampler2D sTexture;
varying vec2 vTexCoor;
varying vec3 vNormal;
void main() {
    vec4 color = texture2D(sTexture, vTexCoor);
    // Clouds fade towards the sphere's rim.
    float rim = clamp(abs(vNormal.z) + 0.3, 0.0, 1.0);
    gl_FragColor = vec4(color.rgb, color.a * rim);
}
