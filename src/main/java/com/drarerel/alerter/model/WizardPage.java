/*
 * An immutable value for one intro page: a drawable resource id, a title and a message. Two pages
 * are equal when all three fields are equal.
 */
package com.drarerel.alerter.model;

import com.google.common.base.Objects;

public class WizardPage
{
    public final int PICTURE;
    public final String TITLE;
    public final String MESSAGE;

    public WizardPage(int picture, String title, String message)
    {
        this.PICTURE = picture;
        this.TITLE = title;
        this.MESSAGE = message;
    }

    @Override
    public boolean equals(Object o)
    {
        // PICTURE is boxed for Objects.equal. Two null titles, or two null messages, count as
        // equal.
        return o instanceof WizardPage
               && Objects.equal(PICTURE, ((WizardPage) o).PICTURE)
               && Objects.equal(TITLE, ((WizardPage) o).TITLE)
               && Objects.equal(MESSAGE, ((WizardPage) o).MESSAGE);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(PICTURE, TITLE, MESSAGE);
    }
}
