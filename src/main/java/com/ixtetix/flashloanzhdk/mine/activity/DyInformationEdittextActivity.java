package com.ixtetix.flashloanzhdk.mine.activity;

/** The text editor under the name the dynamic form uses. */
public class DyInformationEdittextActivity extends ChangeEdittextActivity {
}
