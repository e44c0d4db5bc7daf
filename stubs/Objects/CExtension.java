/*
 * Stand-in for the game engine's extension object, a host type: the project only takes it as a
 * parameter.
 */
package Objects;

public class CExtension
{
}
