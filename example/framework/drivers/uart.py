def instantiateComponent(uart):
    name = peripheralName(uart.getID())
    Peripheral.setEnabled(name, True)
    Interrupt.setEnabled(name, True)
    uart.createConfigSymbol("PERIPHERAL", name)
    uart.createConfigSymbol("BAUD", 115200)
