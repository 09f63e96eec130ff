// Earth: textured sphere; the light factor comes from the sun direction in world space.
uniform mat4 uMVPMatrix;
uniform mat4 uMMatrix;
uniform vec3 uLightLocationSun;
attribute vec3 aPosition;
attribute vec3 aNormal;
attribute vec2 aTexCoor;
varying vec2 vTexCoor;
varying float vLight;
void main() {
    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
    vec3 normal = normalize((uMMatrix * vec4(aNormal, 0.0)).xyz);
    vec3 world = (uMMatrix * vec4(aPosition, 1.0)).xyz;
    vec3 toSun = normalize(uLightLocationSun - world);
    vLight = max(dot(normal, toSun), 0.0);
    vTexCoor = aTexCoor;
}
