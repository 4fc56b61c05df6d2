def instantiateComponent(bsp):
    Pin.setFunction("PA04", "UART1_TX")
    bsp.createConfigSymbol("CONSOLE_PAD", "PA04")
