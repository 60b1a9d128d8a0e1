package com.TorraVio.xml.Formas;

/**
 * Its class name is the TIPOFORMATO of FitWeb2 forms.
 */
public class Formulario {
}
