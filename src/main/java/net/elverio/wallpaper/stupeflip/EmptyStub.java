/*
 * An empty final class with no fields or methods.
 */
package net.elverio.wallpaper.stupeflip;

public final class EmptyStub {
    
}
