/*
 * An empty state holder that a Screen keeps through setState and getState.
 */
package app.screen;

public class ScreenContext 
{
    
}
