// Cloud layer: textured sphere shell, lit by nothing (the texture's alpha carries the cloud).
uniform mat4 uMVPMatrix;
uniform mat4 uMMatrix;
attribute vec3 aPosition;
attribute vec3 aNormal;
attribute vec2 aTexCoor;
varying vec2 vTexCoor;
varying vec3 vNormal;
void main() {
    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
    vNormal = normalize((uMMatrix * vec4(aNormal, 0.0)).xyz);
    vTexCoor = aTexCoor;
}
