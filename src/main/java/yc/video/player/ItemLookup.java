package yc.video.player;

/**
 * Declares no methods. VideoSizeListener only checks whether the view holds one.
 */
public interface ItemLookup 
{
}
