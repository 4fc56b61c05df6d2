def peripheralName(componentID):
    return "UART" + componentID.split("_")[-1]
