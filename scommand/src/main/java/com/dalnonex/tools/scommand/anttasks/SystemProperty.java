package com.dalnonex.tools.scommand.anttasks;

/**
 * A name/value pair.
 */
public class SystemProperty extends BaseProperty
    {
    }
