package com.beldevo.configure;

/** A choice shown in a combo list. */
public class ComboItem extends ComboBaseItem {
}
