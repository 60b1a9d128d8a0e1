package com.torravio.webpages;

/**
 * Its class name is the TIPOFORMATO of FitWeb3 forms.
 */
public class WebPage {
}
