/*
 * Data for one map entry, marked as a responder or not by one flag, with its location, note, image
 * link and display flags. It is a plain mutable bean: the booleans default to false and the
 * references to null until set.
 */
package com.drarerel.alerter.model;

public class MapInfo
{
    private boolean isResponder;
    /**
     * Starts null, unlike Defib's location, so callers must set it before reading coordinates.
     */
    private GeoPoint location;
    private String additionalNote;
    /**
     * Plain string; nothing here checks its form.
     */
    private String imageLink;
    private boolean allowBuzz;
    private boolean showImage;
    private boolean myOrganisation;
    private boolean productionDefib;

    /**
     * Returns the isResponder flag; the getter name drops the "is" prefix the other booleans keep.
     */
    public boolean getResponder()
    {
        return  isResponder;
    }
    public void setResponder(boolean responderOrDefib)
    {
        isResponder = responderOrDefib;
    }

    public GeoPoint getLocation()
    {
        return location;
    }
    public void setLocation(GeoPoint location)
    {
        this.location = location;
    }
    public String getAdditionalNote()
    {
        return additionalNote;
    }
    public void setAdditionalNote(String additionalNote)
    {
        this.additionalNote = additionalNote;
    }
    public String getImageLink()
    {
        return imageLink;
    }
    public void setImageLink(String imageLink)
    {
        this.imageLink = imageLink;
    }
    public boolean isAllowBuzz()
    {
        return allowBuzz;
    }
    public void setAllowBuzz(boolean allowBuzz) {
        this.allowBuzz = allowBuzz;
    }
    public boolean isShowImage()
    {
        return showImage;
    }
    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }
    public boolean isMyOrganisation()
    {
        return myOrganisation;
    }
    public void setMyOrganisation(boolean myOrganisation)
    {
        this.myOrganisation = myOrganisation;
    }

    /**
     * Getter and setter for the productionDefib flag, which nothing in this class reads.
     */
    public boolean isProductionDefib() {
        return productionDefib;
    }

    public void setProductionDefib(boolean productionDefib) {
        this.productionDefib = productionDefib;
    }
}
