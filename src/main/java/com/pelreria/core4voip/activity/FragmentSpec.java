package com.pelreria.core4voip.activity;

/**
 * Fragment spec of a page (PageFactory.getSpec).
 */
public class FragmentSpec
{
}
