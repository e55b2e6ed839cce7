/*
 * Holds the text views of a profile screen's detail fields, so the screen can fill each field
 * without looking its view up again. The class only carries references and sets nothing itself.
 */
package com.melrabex.chatroulette.interfaces;

import android.widget.TextView;

/**
 * The detail fields of a person's profile screen.
 */
public class ProfileViewHolder {
    /**
     * Each field stays null until the code that builds the profile screen assigns it.
     */
    public TextView tvInterestIn;
    public TextView tvGiftsReceived;
    public TextView tvAge;
    public TextView tvAstro;
    public TextView tvIntroduction;
    public TextView tvHeight;
    public TextView tvBodyType;
    public TextView tvEthnicity;
    public TextView tvBlood;
    public TextView tvHairColor;
    public TextView tvEyeColor;
    public TextView tvPersonality;
    public TextView tvSmoking;
    public TextView tvDrinking;
    public TextView tvFashion;
    public TextView tvDiet;
    public TextView tvHobby;
    public TextView tvMarital;
    public TextView tvChildren;
    public TextView tvAnnal;
    public TextView tvOccupation;
    public TextView tvSchool;
    public TextView tvCompany;
    public TextView tvAcademic;
    public TextView tvResidence;
}
